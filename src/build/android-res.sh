#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
# 1. unzip every AAR copied by maven-dependency-plugin (target/aar/main = compile/runtime, target/aar/all = + test)
# 2. classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
# 3. make library res digestible by Debian's aapt v1 (written for aapt2)
# 4. aapt package: R.java for the app + every library package, and the resource apk Robolectric loads
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
U=$TARGET/aar-unpacked; GEN=$TARGET/generated-sources/aapt; OUT=$TARGET/aapt
rm -rf "$U" "$GEN" "$OUT"; mkdir -p "$U" "$GEN" "$OUT/fixes/res/values" "$TARGET/classes" "$TARGET/test-classes"

S=(); PKGS=()
for f in "$TARGET"/aar/all/*.aar; do
  n=$(basename "$f" .aar); d=$U/$n
  unzip -q -o "$f" -d "$d"
  if [ -e "$TARGET/aar/main/$n.aar" ]; then cls=$TARGET/classes; else cls=$TARGET/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$cls" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi  # 11: nothing to exclude
  done
  [ -e "$TARGET/aar/main/$n.aar" ] || continue           # test-only AARs: classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# aapt v1 vs aapt2-era resources:
#  a) <id name="x"/> (lifecycle 2.3, savedstate 1.1)  -> <item type="id" name="x"/>
#  b) <attr format=".." name="android:x"/> inside declare-styleable (constraintlayout 2.x) -> drop format
#  c) layouts referencing @id/x before any @+id/x (material 1.4 time picker) -> pre-declare all such ids
find "$U" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$U"/*/res/layout* "$U"/*/res/xml* 2>/dev/null | sed -E 's#"@id/(.*)"#\1#' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$OUT/fixes/res/values/aapt1_forward_ids.xml"

ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
IFS=:; EXTRA="${PKGS[*]}"; unset IFS

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${S[@]}" -S "$OUT/fixes/res" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$GEN" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
