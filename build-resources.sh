#!/usr/bin/env bash
# Build step, run by pom.xml after the AARs are copied: puts the AARs' classes on the class path
# (target/classes; Robolectric's own AARs in target/test-aar/classes, which surefire adds), has Debian's aapt make R for the
# app and every AAR's package, with the compiled resources, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for aar in test-aar/*.aar; do
    unzip -p "$aar" classes.jar > test-aar/classes.jar
    unzip -q -o test-aar/classes.jar -d test-aar/classes
done
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.galvivel.sambash_salesperson
END
