#!/usr/bin/env bash
# Unpacks the support library's AARs (code into target/classes), then makes R and the
# binary resource APK that Robolectric loads, with Debian's aapt.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for a in $(find $t/aars -name '*.aar'); do
    d=$t/aar/$(dirname ${a#$t/aars/} | tr / _)
    unzip -qo $a -d $d
    [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
done
res=""
for d in $t/aar/*/res; do res="$res -S $d"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    -J $t/generated-sources/r -F $t/resources.apk \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.apps.melobet
END
