#!/bin/sh
# Called by maven-antrun-plugin with every AAR of the build: unpacks each one, puts its classes on the
# class path, and compiles the app's resources with the libraries' through Debian's aapt, which writes
# R for the app and every library package, and the resource APK that Robolectric reads.
set -e
FW=/usr/share/android-framework-res/framework-res.apk
res= pkgs= i=0
for aar; do
  i=$((i+1)) d=target/aar/$i-$(basename "$aar" .aar)
  mkdir -p $d/res
  unzip -qo "$aar" -d $d
  unzip -qo $d/classes.jar -d target/classes
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I $FW -J target/generated-sources/r --extra-packages "${pkgs#:}" -F target/app.ap_
