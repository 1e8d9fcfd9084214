#!/usr/bin/env bash
# generate-sources step: unpacks the AARs into target/classes, runs aapt over the app's and the AARs'
# resources (R in app.res and in each library's package, plus target/app.ap_ for Robolectric), and copies
# src/main/java less the files in excluded-sources.txt to target/src-main, which both compilers compile.
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf $t/aars $t/generated-sources/r $t/src-main
mkdir -p $t/aars $t/classes $t/generated-sources/r $t/src-main
res_args=() pkgs=()
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aars/$name
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $t/test-classes
for aar in $t/aar-test-files/*.aar; do
  [ -f "$t/aar-files/$(basename "$aar")" ] && continue
  unzip -qo "$aar" classes.jar -d $t/aars/test && unzip -qo $t/aars/test/classes.jar -d $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework_res" -J $t/generated-sources/r --custom-package app.res \
  --extra-packages "$extra" -F $t/app.ap_
cp -r src/main/java/. $t/src-main/
{ grep -v '^\s*\(#\|$\)' excluded-sources.txt || true; } | sed 's/\s.*//' | while read -r f; do rm -f "$t/src-main/$f"; done
