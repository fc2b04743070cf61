#!/usr/bin/env bash
# Maven's generate-sources step (see pom.xml): unpacks the AndroidX AARs that Maven copied to
# target/aar-files, puts their classes on the class path (target/classes), links the app's
# resources with theirs through Debian's aapt into R.java and a resource package (target/app.ap_),
# with the tests' media (src/test/res, src/test/assets) beside the app's, writes Robolectric's
# test_config.properties, and compiles the engine stand-in (stubs/engine/mengine.c) into
# target/native/libmengine.so.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
T=target
PKG=com.selmelia.royaljourney2.google
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools
res_dirs=(-S src/main/res)
[ -d src/test/res ] && res_dirs+=(-S src/test/res)
packages=()
for aar in $T/aar-files/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt rejects the short <id name="..."/> form.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# androidx.test:monitor (Robolectric's, test scope) stays off target/classes: surefire adds it.
for aar in $T/aar-test/*.aar; do
    unzip -q -o "$aar" classes.jar -d "$T/aar/$(basename "$aar" .aar)"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
[ -d src/test/assets ] && assets+=(-A src/test/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res_dirs[@]}" "${assets[@]}" -I "$FRAMEWORK" \
    -J $T/generated-sources/r -F $T/app.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$PKG
PROPS

gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/engine/mengine.c -o $T/native/libmengine.so
