#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources (see pom.xml):
#  - the compile set: src/main/java less the files named in left-out.txt, plus stubs/android and BuildConfig;
#  - the AARs' classes on the class path (target/classes);
#  - R for the app and each library package, and the resource package Robolectric loads, made by Debian's aapt.
set -euo pipefail
build_type=$1
framework_res=$2
cd "$(dirname "$0")/.."
t=target
pkg=evolution.studio.evoclubuserseries

rm -rf $t/app-sources
mkdir -p $t/app-sources $t/classes
cp -r src/main/java/. $t/app-sources/
# stand-ins for libraries that can't run on the JVM (see README, "Stand-ins")
[ -d stubs/android ] && cp -r stubs/android/. $t/app-sources/
sed '/^\s*$/d' left-out.txt | while read -r f; do rm -f "$t/app-sources/$f"; done
debug=false; [ "$build_type" = debug ] && debug=true
cat > $t/app-sources/evolution/studio/evoclubuserseries/BuildConfig.java <<EOF
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = $debug;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "$build_type";
}
EOF

# Resources change seldom: redo the AAR and aapt steps only when something they read is newer.
stamp=$t/resources.ap_
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml $t/aars -newer $stamp -print -quit 2>/dev/null)" ]; then
  exit 0
fi

rm -rf $t/aar $t/ids-res $t/generated-sources/r
mkdir -p $t/aar $t/ids-res/values $t/generated-sources/r
res_dirs=(-S src/main/res)
packages=()
for aar in $(ls $t/aars/*.aar | sort); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes 
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes ; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # AAPT2-only forms that aapt v1 rejects
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s{(<declare-styleable\b.*?</declare-styleable>)}{ my $b = $1;
        $b =~ s{(<attr\b[^>]*>)}{ my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; $a }ge; $b }gse;
    ' {} +
    res_dirs+=(-S "$d/res")
  fi
done

mkdir -p $t/test-classes
for aar in $t/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > $t/test-aar.jar && unzip -q -o $t/test-aar.jar -d $t/test-classes 
done
rm -f $t/test-aar.jar

# aapt v1 takes no forward reference to an id: declare every @+id first
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $t/aar/*/res 2>/dev/null | sed 's/@+id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > $t/ids-res/values/ids.xml

extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$pkg\$" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S $t/ids-res "${res_dirs[@]}" -A src/main/assets -J $t/generated-sources/r -F $stamp.tmp \
  --custom-package $pkg --extra-packages "$extra"
find $t/generated-sources/r -name R.java > $t/r-sources.txt
javac -nowarn -encoding UTF-8 -d $t/classes @$t/r-sources.txt
mv $stamp.tmp $stamp
