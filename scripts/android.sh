#!/usr/bin/env bash
# Android steps of the Maven build (pom.xml runs them; run from the project root).
#   android.sh resources: unzips the AARs that maven-dependency-plugin copied, puts their classes on
#     the class path (target/classes for compile scope, target/test-classes for test scope), runs
#     Debian's aapt on the app's and the AARs' resources (resource package and the libraries' R
#     classes) and writes the test_config.properties through which Robolectric finds the app.
#   android.sh native JAVA_HOME: builds the native core's stand-in (stubs/native) into
#     target/native/libivorysdk.so and fails when a native method that javac -h declared has no body.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

resources() {
    local aars=$target/aar res_dirs=() packages=()
    mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"
    for aar in "$aars"/all/*.aar; do
        local name dir
        name=$(basename "$aar" .aar)
        dir=$aars/unpacked/$name
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        # aapt v1 rejects <id name="x"/> in values.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res_dirs+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
        local out=$target/test-classes
        [ -e "$aars/main/$name.aar" ] && out=$target/classes
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$out"
        done
    done
    local assets=src/main/assets
    [ -d "$assets" ] || { assets=$target/empty-assets; mkdir -p "$assets"; }
    rm -rf "$target/generated-sources/aapt" && mkdir -p "$target/generated-sources/aapt"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
        -A "$assets" -S src/main/res "${res_dirs[@]}" -J "$target/generated-sources/aapt" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
    # The app's own R classes are the first commit's hand-written ones.
    rm -f "$target/generated-sources/aapt/com/quavera/skateparty2lite/R.java"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quavera.skateparty2lite
EOF
}

native() {
    local java_home=$1 headers=$target/jni-headers lib=$target/native/libivorysdk.so
    mkdir -p "$target/native" "$headers"
    gcc -shared -fPIC -Wall -Werror -I"$java_home/include" -I"$java_home/include/linux" -I"$headers" \
        -o "$lib" stubs/native/*.c
    local missing=0 symbols
    symbols=$(nm -D --defined-only "$lib")
    for fn in $(cat "$headers"/*.h 2>/dev/null | sed -n 's/^JNIEXPORT .* JNICALL \(Java_[A-Za-z0-9_]*\).*/\1/p'); do
        grep -qw "${fn%%__*}" <<<"$symbols" || { echo "no C body for $fn" >&2; missing=1; }
    done
    return $missing
}

"$@"
