#!/usr/bin/env bash
# Unpacks the androidx and Material aars into target/classes, compiles app and library resources
# with Debian's aapt v1 and writes an R class for the app and for each library package.
set -e
t=target; x=$t/aar; gen=$t/generated-sources/r
rm -rf $x $gen $t/res-ids; mkdir -p $x $gen $t/classes/com/android/tools $t/res-ids/values
libs=()
for a in $t/aars/*.aar; do
  d=$x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$d/res" ] || continue
  # Rewrites for aapt v1 that keep the meaning of resources written for aapt2.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
  libs+=(-S "$d/res")
done
# Library layouts refer to ids that only their own layouts declare with @+id.
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' $x/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $t/res-ids/values/ids.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${libs[@]}" -S $t/res-ids \
  -J $gen -F $t/resources.ap_ --output-text-symbols $t
for d in $x/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    ($2 " " $3) in val { f[$2] = f[$2] "public static " ($1 == "int" ? "final int " : "int[] ") $3 " = " val[$2 " " $3] ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (c in f) print "public static final class " c " {\n" f[c] "}"; print "}" }
  ' $t/R.txt "$d/R.txt" > "$gen/${pkg//.//}/R.java"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.mitetec.teacherworkspace\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/classes/com/android/tools/test_config.properties
