#!/usr/bin/env bash
# Lays out the Android side of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. target/android/src: src/main/java and stubs/android less the pom's left-out files (a symlink tree);
#  2. the classes of every AAR (and its libs/*.jar) onto the main or test class path;
#  3. the AARs' res/ made readable by aapt v1, then aapt v1 over src/main/res and them into
#     target/android/resources.ap_, with the library R classes; the app keeps its committed R,
#     whose ids a generated public.xml pins (build/android_ids.py checks them);
#  4. Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target/android
fw=/usr/share/android-framework-res/framework-res.apk
excluded=${1:-}

rm -rf "$t/src" "$t/aar-res" "$t/pub" "$t/r1" "$t/gen"
mkdir -p "$t/src" "$t/aar-res" "$t/pub/values" "$t/r1" "$t/gen" "$base/target/classes" "$base/target/test-classes"

# 1. sources
cp -rs "$base/src/main/java/." "$t/src/"
[ -d "$base/stubs/android" ] && cp -rs "$base/stubs/android/." "$t/src/"
while IFS= read -r f; do
  f=$(echo "$f" | xargs)
  [ -n "$f" ] && rm -f "$t/src/$f"
done <<< "$excluded"

# 2. and 3. AARs, listed by maven-dependency-plugin in initialize
pkgs=()
ress=()
while IFS= read -r line; do
  line=${line%% -- *}
  case "$line" in *.aar) ;; *) continue ;; esac
  aar=${line##*:}
  coords=$(echo "$line" | xargs | cut -d: -f1-2 | tr ':' '_')
  scope=$(echo "$line" | xargs | awk -F: '{print $(NF-1)}')
  dest=$base/target/classes; [ "$scope" = test ] && dest=$base/target/test-classes
  tmp=$t/aar/$coords; rm -rf "$tmp"; mkdir -p "$tmp"; unzip -q -o "$aar" -d "$tmp"
  for j in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    [ -f "$j" ] || continue
    # Play services' availability check is a stand-in in stubs/android (no Play services app here)
    x=(); [ "$coords" = com.google.android.gms_play-services-base ] && x=(-x com/google/android/gms/common/GoogleApiAvailability.class)
    unzip -q -o "$j" -d "$dest" "${x[@]}" || [ $? -le 1 ]
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  [ "$scope" = test ] && continue
  pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    r=$t/aar-res/$coords; cp -r "$tmp/res" "$r"
    # aapt v1 reads none of aapt2's newer forms: rewrite them, meaning unchanged
    find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$r" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
      -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
    find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    ress+=("$r"); pkgs+=("$pkg")
  elif [ -s "$tmp/R.txt" ]; then
    pkgs+=("$pkg")
  fi
done < "$t/deps.txt"
extra=$(IFS=:; echo "${pkgs[*]}")
echo "$extra" > "$t/extra-packages.txt"

sargs=()
[ -d "$base/src/main/res" ] && sargs+=(-S "$base/src/main/res")
for r in "${ress[@]}"; do sargs+=(-S "$r"); done
man=$base/src/main/AndroidManifest.xml
rjava=$base/src/main/java/com/mibetro/customerportal/R.java

# first pass: learn which resources exist, then pin the committed ids
aapt package -f -m --auto-add-overlay -M "$man" -I "$fw" "${sargs[@]}" --extra-packages "$extra" \
  -J "$t/r1" -F "$t/r1/r1.ap_" > "$t/aapt1.log" 2>&1 || { cat "$t/aapt1.log"; exit 1; }
aapt dump resources "$t/r1/r1.ap_" > "$t/r1/dump.txt"
python3 "$base/build/android_ids.py" pin "$rjava" "$t/r1/dump.txt" "$t/pub/values"

aapt package -f -m --auto-add-overlay -M "$man" -I "$fw" -S "$t/pub" "${sargs[@]}" --extra-packages "$extra" \
  -J "$t/gen" --output-text-symbols "$t/gen" -F "$t/resources.ap_" > "$t/aapt2.log" 2>&1 || { cat "$t/aapt2.log"; exit 1; }
aapt dump resources "$t/resources.ap_" > "$t/gen/dump.txt"
python3 "$base/build/android_ids.py" check "$rjava" "$t/gen/dump.txt" "$t/gen/R.txt"
rm -f "$t/gen/com/mibetro/customerportal/R.java"
rm -f "$t/gen/R.txt" "$t/gen/dump.txt"; cp -r "$t/gen/." "$t/src/"

# 4. Robolectric
mkdir -p "$base/target/test-classes/com/android/tools"
cat > "$base/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$man
android_resource_apk=$t/resources.ap_
android_custom_package=com.mibetro.customerportal
PROPS
