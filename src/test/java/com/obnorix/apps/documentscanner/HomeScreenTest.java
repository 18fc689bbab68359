/*
 * Robolectric tests drive the home screen and the screens around it: the splash delay, the two
 * tabs and side menu, the exit dialog, the drawer items, the images-to-PDF entry with its storage
 * permission, and the shared permission and rename-dialog helpers. Most tests build a fresh
 * IndexActivity through home() and check what it launched by reading intents from the shadow's
 * started-activity queue, so no second screen actually runs. select() presses one navigation item
 * and returns the intent that press started. Delayed posts run only as the test advances the main
 * looper's clock, which is why the splash test steps time by hand.
 */
package com.obnorix.apps.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obnorix.apps.documentscanner.activities.AboutUsActivity;
import com.obnorix.apps.documentscanner.activities.IndexActivity;
import com.obnorix.apps.documentscanner.activities.PhotosSelectionActivity;
import com.obnorix.apps.documentscanner.activities.SplashActivity;
import com.obnorix.apps.documentscanner.fragments.DocumentsFragment;
import com.obnorix.apps.documentscanner.fragments.HomeFragment;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.obnorix.apps.documentscanner.utils.PermissionUtils;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.scanlibrary.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The application Robolectric built for the test; later tests grant permissions on its shadow
     * and cast it to MyApplication to reach the shared image selection.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private IndexActivity home() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist before any lookup.
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    private Intent select(IndexActivity home, int itemId) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // Each call removes the oldest pending intent from the queue, so consecutive selects each
        // return the intent of their own press, or null if the press started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void splashEnablesStartAfterFourSecondsAndOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = splash.findViewById(R.id.imgStart);
        assertFalse(start.isEnabled());
        // Advancing 3999 ms and then 1 ms pins the enable to exactly 4000 ms after setup: one
        // millisecond earlier and the button is still off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertFalse(start.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(start.isEnabled());
        // The progress view is hidden at the same moment the start button becomes usable.
        assertEquals(View.GONE, splash.findViewById(R.id.progresr).getVisibility());
        start.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so back from the home screen cannot return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTwoLabelledTabsAndTogglesTheSideMenu() {
        IndexActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        // Tab labels come from each tab's custom view, not from the tab's own text.
        assertEquals("Home", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.nav_label)).getText());
        assertEquals("PDF Files", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.nav_label)).getText());
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        pager.setCurrentItem(1);
        // Idling lets the pager commit the second page's fragment transaction before the fragments
        // are listed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DocumentsFragment));

        View menu = home.findViewById(R.id.lnSideMenu);
        View dim = home.findViewById(R.id.dim);
        // lnHide opens the side menu together with the dim overlay; tapping the overlay closes
        // both again.
        home.findViewById(R.id.lnHide).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, dim.getVisibility());
        dim.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, dim.getVisibility());
    }

    @Test
    public void backOffersTheExitDialogWhoseOkGoesHomeAndCancelStays() {
        IndexActivity home = home();
        // Back does not finish the activity directly; it only opens the exit dialog.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // The earlier dialog reference shows again, so the activity reuses one dialog across back
        // presses rather than creating a new one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        // OK sends the user to the launcher with a MAIN plus HOME intent and finishes the
        // activity.
        assertEquals(Intent.ACTION_MAIN, sent.getAction());
        assertTrue(sent.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsRateShareShowPolicyAndAbout() {
        // With activity checks on, starting an intent that nothing resolves throws, so only the
        // intents registered below can succeed.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.camscan.scannerapp"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        IndexActivity home = home();

        // With only the web address resolvable, Rate Us ends up starting the web intent; once the
        // market intent below also resolves, it starts that one instead.
        assertEquals(web.getData(), select(home, R.id.nav_Rate_Us).getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.camscan.scannerapp"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertEquals(market.getData(), select(home, R.id.nav_Rate_Us).getData());

        shadowOf(app).checkActivities(false);
        // Share goes through a chooser, so the real share intent sits inside the started intent's
        // EXTRA_INTENT.
        Intent share = select(home, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.camscan.scannerapp"));
        assertEquals("https://policy-pages.example/2017/08/account-privacy-policy.html",
                select(home, R.id.nav_PrivicyPolicy).getDataString());

        Intent about = select(home, R.id.nav_About);
        // Choosing About also closes the drawer.
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        // Feeding the started intent into the new activity passes along any extras the home screen
        // set.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("Version 1.12.6", ((TextView) aboutUs.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void imagesToPdfAsksForStorageFirstThenOpensThePickerWithAClearedSelection() {
        IndexActivity home = home();
        ((MyApplication) app).mSelectedImages.add(new PhotoItem("/old.jpg"));
        home.findViewById(R.id.imgTOPdfcon).performClick();
        // Robolectric records a permission request as a started activity with this action, so the
        // picker has not been opened yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.imgTOPdfcon).performClick();
        assertEquals(PhotosSelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((MyApplication) app).mSelectedImages.isEmpty());
    }

    @Test
    public void permissionAnswersReachTheCallbackOnlyForTheirRequest() {
        List<String> heard = new ArrayList<>();
        PermissionUtils.PermissionsCallBack callBack = new PermissionUtils.PermissionsCallBack() {
            public void permissionsGranted() {
                heard.add("granted");
            }

            public void permissionsDenied() {
                heard.add("denied");
            }
        };
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        int code = PermissionUtils.REQUEST_CODE_PERMISSIONS;
        // 0 is PackageManager.PERMISSION_GRANTED, so this call has every permission granted.
        PermissionUtils.onRequestPermissionsResult(home(), code, both, new int[]{0, 0}, callBack);
        PermissionUtils.onRequestPermissionsResult(home(), code, both, new int[]{0, PackageManager.PERMISSION_DENIED}, callBack);
        // An empty results array counts as denied, not as granted.
        PermissionUtils.onRequestPermissionsResult(home(), code, both, new int[0], callBack);
        // A different request code reaches neither callback, which is why only three entries are
        // expected.
        PermissionUtils.onRequestPermissionsResult(home(), code + 1, both, new int[]{0, 0}, callBack);
        assertEquals(List.of("granted", "denied", "denied"), heard);
    }

    @Test
    public void renameDialogHandsOnTheTrimmedNameAndCancelHandsOnNothing() {
        List<String> heard = new ArrayList<>();
        DialogUtils.DialogRenameOnClickListener listener = new DialogUtils.DialogRenameOnClickListener() {
            public void onNOButtonOnClick() {
                heard.add("no");
            }

            public void onOKButtonOnClick(String newName) {
                heard.add(newName);
            }
        };
        Dialog dialog = DialogUtils.createRenameDialog(home(), "old", listener);
        dialog.show();
        TextView input = dialog.findViewById(R.id.edtInput);
        // The dialog opens with the current name already in the field.
        assertEquals("old", input.getText().toString());
        input.setText("  scan  ");
        // OK dismisses the dialog and hands the name on with its surrounding spaces removed, as
        // the expected "scan" shows.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        // An empty starting name still opens the dialog; cancel then reports through the
        // no-callback without passing any name.
        Dialog second = DialogUtils.createRenameDialog(home(), "", listener);
        second.show();
        second.findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of("scan", "no"), heard);
    }
}
