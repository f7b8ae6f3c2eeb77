#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the compile and test class paths, and has Debian's aapt make app.R, the R
# of every library package and the resource apk that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/kotlin-classes" "$out/maven-status"   # no stale classes of left-out files
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  classes=$out/classes
  for f in "$out/aars/$scope"/*.aar; do
    d=$out/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done
    [ $scope = test ] && continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  done
done
assets=$root/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package app \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$assets" \
  -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$out/resources.ap_
android_custom_package=app
PROPS
# app.base.AppResources: the first commit's name for app.R, with R's classes under the names its
# callers use (ViewIds is id, StringIds is string ...), made from the R that aapt wrote.
mkdir -p "$out/generated-sources/r/app/base"
awk -v map="ViewIds:id id:id StringIds:string string:string Layout:layout layout:layout ColorIds:color color:color bools:bool bool:bool integers:integer Integers:integer integer:integer Styleable:styleable dimen:dimen drawable:drawable mipmap:mipmap anim:anim" '
BEGIN { n = split(map, a, " "); for (i = 1; i <= n; i++) { split(a[i], p, ":"); alias[i] = p[1]; of[i] = p[2] } }
/^    public static final class [a-z]+ \{/ { cur = $5; body = ""; next }
cur != "" && /^    };?$/ { block[cur] = body; cur = ""; next }
cur != "" { body = body $0 "\n" }
END {
  print "package app.base;\n\npublic final class AppResources {"
  for (i = 1; i <= n; i++) if (of[i] in block) printf "    public static final class %s {\n%s    }\n", alias[i], block[of[i]]
  print "}"
}' "$out/generated-sources/r/app/R.java" > "$out/generated-sources/r/app/base/AppResources.java"
