#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test-only ones into
# target/test-classes) and links the app's and the AARs' resources with aapt into
# target/resources.ap_ and the R classes under target/generated-sources/r.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aars
rm -rf "$aars" && mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
main=$(tr ':' '\n' < "$target/aars-main.txt")
res=() assets=() packages=com.scanlibrary
for aar in $(tr ':' '\n' < "$target/aars-all.txt"); do
  dir=$aars/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  into=$target/test-classes
  if grep -qxF "$aar" <<<"$main"; then
    into=$target/classes
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    [[ -d $dir/assets ]] && assets+=(-A "$dir/assets")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [[ -s $dir/R.txt && $package != androidx.cardview ]]; then packages+=":$package"; fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && (cd "$into" && jar xf "$jar" && rm -rf META-INF)
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --custom-package com.obnorix.apps.documentscanner --extra-packages "$packages"
