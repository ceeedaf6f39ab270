#!/bin/bash
# Puts each AAR's classes into target/classes, and has Debian's aapt write and compile R for the app
# and its libraries and package the resource APK that Robolectric loads (test_config.properties).
set -e
cd "$(dirname "$0")/target"
res=() packages=()
for aar in $(tr : ' ' < aars.txt); do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
rm -rf r && mkdir -p r test-classes/com/android/tools
packages="${packages[*]}"
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J r \
    --extra-packages "${packages// /:}" -F resources.apk
javac -nowarn -d classes $(find r -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.apk" \
    "$(cd ../src/main && pwd)/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
