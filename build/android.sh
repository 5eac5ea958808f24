#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin (classes into target/classes), generates R with
# Debian's aapt, packs resources and assets for Robolectric, and makes the stand-in back end's certificate.
set -euo pipefail
KEYSTORE="$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
RES_ARGS=(-S src/main/res)
# the manifest merger would put the package in place of ${applicationId}
sed 's/${applicationId}/com.brivaro.dbt_pocra/g' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        out=$T/classes
        case "$name" in androidx.test*) out=$T/test-classes ;; esac
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out" -x "META-INF/*" || [ $? -eq 11 ]; fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
done
EXTRA=android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:com.bumptech.glide:com.google.android.gms.base:com.google.android.gms.common
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M $T/AndroidManifest.xml \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $EXTRA "${ASSETS[@]}" "${RES_ARGS[@]}"
ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/$T/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=com.brivaro.dbt_pocra
PROPS
if [ ! -f "$KEYSTORE" ]; then
    SAN=$(tr '\n' ',' < stubs/server/hosts.txt | sed 's/,$//; s/\([^,]*\)/dns:\1/g')
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$KEYSTORE" -storepass stubhosts -keypass stubhosts -dname "CN=stub hosts" -ext "SAN=$SAN" >/dev/null 2>&1
fi
