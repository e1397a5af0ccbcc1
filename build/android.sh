#!/usr/bin/env bash
# Does what the Android build plugin would: unpacks the AARs that Maven resolved (listed by the
# dependency plugin in aars.txt and test-aars.txt), puts their classes where javac and Surefire
# look, and has aapt make R for the app and every library package, and the resource apk.
set -eu
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar"

unpack() {   # unpack AAR-PATH CLASSES-DIR
    local dir="$out/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
}

res_args=(-S "$top/src/main/res")
packages=""
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
    dir=$(unpack "$aar" "$out/classes")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case ":$packages:" in *":$pkg:"*) ;; *) packages="${packages:+$packages:}$pkg" ;; esac
done
runtime=" $(tr ':' ' ' < "$out/aars.txt") "
for aar in $(tr ':' ' ' < "$out/test-aars.txt"); do
    case "$runtime" in *" $aar "*) continue ;; esac
    unpack "$aar" "$out/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages" "${res_args[@]}"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.renmevik.hdgold
EOF
