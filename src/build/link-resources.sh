#!/usr/bin/env bash
# Puts each AAR's classes on the class path and links the resources with Debian's aapt: R for the
# app and every library package, and the resource package and config that Robolectric reads.
set -e
T=target; FRAMEWORK=$1
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS=""
for f in $T/aar/*.aar; do
  a=${f%.aar}
  [ -d $a ] || unzip -qo $f -d $a
  [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -s $a/R.txt ]; then
    [ -d $a/res ] && RES="$RES -S $a/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PKGS#:}
B=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.valnetra.musicplayerpro\n' \
  $B/$T/resources.ap_ $B/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
