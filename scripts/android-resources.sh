#!/usr/bin/env bash
# Run by Maven at generate-sources. Does for this Maven build what Android's own build tools would:
# puts the AAR libraries' classes on the class paths, links the resources with Debian's aapt2 under
# the ids of the committed R.java, builds the libraries' R classes and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
APP_R=src/main/java/com/alrara/app/R.java
W="$T/aapt"
rm -rf "$W" "$T/robolectric"
mkdir -p "$W/aar" "$W/flat" "$W/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/robolectric/assets" "$T/tmp"

# Classes of an AAR (classes.jar and libs/*.jar) into a class folder.
unpack() {
    local dir="$W/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}

# Attributes of the framework: library values naming an android: attr it lacks (lStar) are dropped.
aapt2 dump resources "$FW" | sed -n 's/.* attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$W/framework-attrs.txt"

packages=()
links=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar")
    if [ -f "$T/aar/main/$name" ]; then unpack "$aar" "$T/classes"; else unpack "$aar" "$T/test-classes"; fi
    dir="$W/aar/${name%.aar}"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    for attr in $(grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$dir/res" --include='*.xml' | sed 's/.*android:\([^"]*\)"/\1/' | sort -u); do
        grep -qx "$attr" "$W/framework-attrs.txt" || grep -rlE "name=\"android:$attr\"" "$dir/res" | xargs sed -i "/name=\"android:$attr\"/d"
    done
    aapt2 compile --dir "$dir/res" -o "$W/flat/${name%.aar}.zip"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    links+=(-R "$W/flat/${name%.aar}.zip")
done

# The app's ids are those of the committed R.java ("Theme_AlraRa" is the style Theme.AlraRa).
awk '/static final class/ { type = $5 }
     /static int/ { name = $4; id = $6; sub(";", "", id); if (type == "style") gsub("_", ".", name)
                    print "com.alrara.app:" type "/" name " = " id }' "$APP_R" > "$W/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$W/flat/app.zip"
aapt2 link -o "$T/robolectric/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml \
    --stable-ids "$W/stable-ids.txt" --java "$W/r" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R "$W/flat/app.zip"

# The generated app R must hold the committed ids; the committed R.java stays the app's only R.
ids() { awk '/static final class/ { type = $5 } /static (final )?int [a-zA-Z_]+ ?=/ { sub(/.*int /, ""); gsub(/[ ;]/, ""); print type "/" $0 }' "$1" | sort; }
ids "$APP_R" > "$W/committed-ids.txt"
wrong=$(ids "$W/r/com/alrara/app/R.java" | grep -F -f <(cut -d= -f1 "$W/committed-ids.txt" | sed 's/$/=/') | comm -23 - "$W/committed-ids.txt")
if [ -n "$wrong" ]; then echo "aapt2 gave other ids than R.java: $wrong" >&2; exit 1; fi
rm "$W/r/com/alrara/app/R.java"
find "$W/r" -name R.java > "$W/r-sources.txt"
javac --release 17 -nowarn -d "$T/classes" @"$W/r-sources.txt"

cp src/main/AndroidManifest.xml "$T/robolectric/AndroidManifest.xml"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/robolectric/resources.ap_
android_merged_manifest=$T/robolectric/AndroidManifest.xml
android_merged_assets=$T/robolectric/assets
android_custom_package=com.alrara.app
EOF
