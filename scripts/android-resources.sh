#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes on the class paths, and has Debian's aapt compile the app's and the
# libraries' resources into target/resources.apk with the libraries' R classes; then tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
exploded=$target/aar-exploded
generated=$target/generated-sources/r
rm -rf "$exploded" "$generated"
mkdir -p "$exploded" "$generated" "$target/classes" "$target/test-classes/com/android/tools"

resources=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        # The test scope lists the main AARs again.
        [ "$scope" = test ] && [ -f "$target/aar/main/$(basename "$aar")" ] && continue
        dir=$exploded/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        [ "$scope" = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt 1 reads <item type="id"> but not <id>, and its framework (API 29) lacks lStar.
            find "$dir/res" -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's| android:lStar="[^"]*"||g' \
                -e '/<attr name="android:lStar"/d' {} +
            resources+=(-S "$dir/res")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resources[@]}" \
    --extra-packages "$extra" \
    -J "$generated" -F "$target/resources.apk"
# The app's own R.java stands in src/main/java; public.xml keeps its ids.
rm -f "$generated/com/pellavel/saolei/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=com.pellavel.saolei
EOF
