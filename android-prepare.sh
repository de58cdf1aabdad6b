#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies has put
# the AARs into $target/aar/<scope>/. Maven puts no AAR on a class path, so this script:
#  1. unpacks every AAR and extracts its classes.jar (and libs/*.jar) into target/classes
#     (test-scoped AARs, e.g. androidx.test:monitor, into target/test-classes);
#  2. runs aapt on the app's manifest + res and the res of every AAR: R.java for the app package and
#     for each library package (--extra-packages), and the resource APK target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest
#     and the resource APK are.
# Needs: unzip, aapt and android-framework-res (apt-get install -y aapt android-framework-res).
set -euo pipefail
target=$1 manifest=$2 res=$3 package=$4 framework=$5 app_pkgs=${6:-}

command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "android-prepare.sh: needs aapt and $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }

aars=$target/aar
unpacked=$aars/unpacked
rm -rf "$unpacked"
lib_res=() lib_pkgs=()
for scope in compile provided runtime system test; do
  [ -d "$aars/$scope" ] || continue
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" != test ]; then
      [ -d "$dir/res" ] && lib_res+=(-S "$dir/res")
      [ -s "$dir/R.txt" ] && lib_pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

app_res=()
[ -d "$res" ] && app_res=(-S "$res")
gen=$target/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"
extra=$(printf '%s\n' "${lib_pkgs[@]}" ${app_pkgs//:/ } | sort -u | paste -sd: -)
# The app's res comes first: where a resource is defined twice, the first -S wins.
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${app_res[@]}" "${lib_res[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
