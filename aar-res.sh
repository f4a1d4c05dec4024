#!/bin/bash
# Unpacks target/aars/*.aar (classes -> target/classes), compiles app + library res with aapt v1,
# generates and compiles R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target; A=$T/aars; GEN=$T/generated-sources/r
FIRST="material appcompat appcompat-resources"   # res precedence after the app: first -S wins in aapt v1
NO_R="androidx.cardview"                          # packages whose R is hand-kept in src/main/java
rm -rf "$GEN" "$T/res-libs" "$T/classes" "$T/kotlin-classes"; mkdir -p "$T/classes" "$GEN" "$T/res-libs" "$T/test-classes/com/android/tools"
S=(-S src/main/res); PKGS=()
order() { for f in $FIRST; do ls "$A"/$f-[0-9]*.aar; done; ls "$A"/*.aar | grep -v -E "/($(echo $FIRST | tr ' ' '|'))-[0-9][^/]*\.aar$"; }
for aar in $(order); do
  d=$T/res-libs/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  # aapt v1 rejects the <id name=".."/> shorthand and a format= on android: attrs in declare-styleable
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' \
    -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
  unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && ! grep -qx "$pkg" <<<"${NO_R// /$'\n'}"; then PKGS+=("$pkg=$d/R.txt"); fi
done
for aar in "$T"/test-aars/*.aar; do unzip -p "$aar" classes.jar > "$T/tmp.jar"; unzip -qo "$T/tmp.jar" -d "$T/test-classes"; done; rm -f "$T/tmp.jar"
# aapt v1 cannot resolve an @id/x that is used before its @+id/x: pre-declare every id used in any layout/menu/xml
mkdir -p "$T/res-libs/ids/values"
{ echo '<resources>'; grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res "$T"/res-libs/*/res | sed 's#.*/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > "$T/res-libs/ids/values/ids.xml"
S+=(-S "$T/res-libs/ids")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${S[@]}" -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"
# one small R per library package: the library's own symbols (its R.txt) with the app's final ids (like AGP)
for pkg_rtxt in "${PKGS[@]}"; do
  pkg=${pkg_rtxt%%=*}; mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" 'NR==FNR { k=$2" "$3; v[k]=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v[k]); t[k]=$1; next }
    ($2" "$3) in v { k=$2" "$3; if (!($2 in b)) o[++n]=$2; b[$2]=b[$2] "    public static final " t[k] " " $3 " = " v[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (i=1;i<=n;i++) printf "  public static final class %s {\n%s  }\n", o[i], b[o[i]]; print "}" }' \
    "$T/R.txt" "${pkg_rtxt#*=}" > "$GEN/${pkg//.//}/R.java"
done
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$GEN" -name R.java)
rm -rf "$A" "$T/test-aars"   # dependency:copy re-fills these each build, so a changed version leaves no stale AAR
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.solvivel.app
P
