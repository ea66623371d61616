#!/bin/sh
# Compiles the app's resources with those of the unpacked AARs: writes R.java for the app package
# and for each library package that has resources (into the compiled sources), and the resource
# package that Robolectric reads ($3/app.ap_).
# Usage: aapt.sh <src/main> <libs/target/aar> <target>
set -e
main=$1; aars=$2; out=$3
res=""; pkgs="app.res:com.daimajia.androidanimations.library"
for dir in "$aars"/*; do
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$out/src"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/src" --extra-packages "$pkgs" \
  -F "$out/app.ap_"
