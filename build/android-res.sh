#!/bin/sh
# Run by Maven (generate-sources) from the project folder. There is no Android SDK here: it unpacks
# the AARs that Maven copied to target/aars, puts their classes on the class path, makes R and the
# resource apk with Debian's aapt, and tells Robolectric where they are.
set -e
cd target
for aar in aars/*.aar; do
    rm -rf "${aar%.aar}"
    unzip -qo "$aar" -d "${aar%.aar}"
done
# aapt 1 rejects the <id name="x"/> shorthand.
sed -i 's/<id name=/<item type="id" name=/g' aars/*/res/values/values.xml
# The support jars go last and overwrite nothing, so androidx.core's copies of shared classes win.
for jar in aars/*/classes.jar aars/*/libs/*.jar; do
    case "$jar" in
        *com.android.support*) unzip -qn "$jar" -d classes ;;
        *) [ ! -f "$jar" ] || unzip -qo "$jar" -d classes ;;
    esac
done
# The app's res comes first and wins; the support AARs' attrs clash with androidx.core's.
res=""
for dir in aars/*/res; do
    case "$dir" in *com.android.support*) ;; *) res="$res -S $dir" ;; esac
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aars/*/AndroidManifest.xml | sort -u | paste -sd: -)
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res -A ../src/main/assets \
    -J generated-sources/r -F resources.ap_ --extra-packages "$packages"
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.quavanix.hanumanchalisa
EOF
