#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  android-prep.sh <basedir> <build-dir>
# Needs Debian's packages aapt and android-framework-res.
set -euo pipefail
export LC_ALL=C
BASE=$1
OUT=$2
APP_PKG=com.garlerel.zjjk
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "android-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# 1. Unzip each AAR into target/aar/<scope>/<name>/ and its classes.jar into target/classes
#    (compile scope) or target/test-classes (test scope, e.g. androidx.test:monitor).
extract() {  # extract <aar-scope-dir> <dest>
  local scope_dir=$1 dest=$2 aar d j stamp
  [ -d "$scope_dir" ] || return 0
  mkdir -p "$dest/.aar-stamps"
  for aar in "$scope_dir"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    stamp=$dest/.aar-stamps/$(basename "$d")
    if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
      rm -rf "$d" && mkdir -p "$d"
      (cd "$d" && jar xf "$aar")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$dest" && jar xf "$j"); fi
      done
      touch "$stamp"
    fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
extract "$OUT/aar/compile" "$OUT/classes"
extract "$OUT/aar/test" "$OUT/test-classes"

# 2. A copy of res/ with the ids of R.java pinned, then aapt: the app's res first,
#    every library res as an overlay, an R class for each library package with resources.
RES=$OUT/res
rm -rf "$RES" && cp -r "$BASE/src/main/res" "$RES"
python3 "$BASE/build/pin-ids.py" "$BASE/src/main/java/${APP_PKG//.//}/R.java" "$RES"
S_ARGS=(-S "$RES")
EXTRA=()
for d in "$OUT"/aar/compile/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
EXTRA_JOINED=$(IFS=:; echo "${EXTRA[*]}")

GEN=$OUT/generated-sources/aapt
rm -rf "$GEN" "$OUT/aapt"
mkdir -p "$GEN" "$OUT/aapt"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${S_ARGS[@]}" \
  $([ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets") \
  ${EXTRA_JOINED:+--extra-packages "$EXTRA_JOINED"} \
  -J "$GEN" \
  -F "$OUT/aapt/resources.ap_"

# 3. The app keeps its hand-written R.java files: move aapt's R for the app out of the source
#    root and fail if aapt gave any resource it made an id other than the hand-written one.
mv "$GEN/${APP_PKG//.//}/R.java" "$OUT/aapt/R.aapt.java"
flatten() {  # prints class.field=value for every int / int[] field, comments stripped
  perl -0777 -ne 's{/\*.*?\*/}{}gs; s{//[^\n]*}{}g;
    while (/\bclass\s+(\w+)\s*\{|\bint(\[\])?\s+(\w+)\s*=\s*(\{[^}]*\}|\w+)/g) {
      if (defined $1) { $c = $1 } else { my ($n, $v) = ($3, lc $4); $v =~ s/\s+//g; print "$c.$n=$v\n" }
    }' "$1" | sort
}
flatten "$OUT/aapt/R.aapt.java" > "$OUT/aapt/aapt.ids"
while IFS= read -r r; do
  # only the names aapt made: R.java names resources that res/ does not hold yet
  bad=$(awk -F= 'NR == FNR { made[$1] = $0; next } ($1 in made) && made[$1] != $0' "$OUT/aapt/aapt.ids" <(flatten "$r"))
  if [ -n "$bad" ]; then
    echo "android-prep: ids in $r that aapt did not assign the same way:" >&2
    echo "$bad" | head -n 50 >&2
    exit 1
  fi
done < <(find "$BASE/src/main/java" -name R.java)

# 4. Tell Robolectric where the manifest and the resource apk are.
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/aapt/resources.ap_
android_custom_package=$APP_PKG
PROPS
