#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path and
# compiles the app's and the AARs' resources with aapt into R.java and target/resources.apk.
# Usage: android-res.sh main|test
set -e
cd "$(dirname "$0")/.."
T=target
if [ "$1" = test ]; then
    for aar in $T/test-aars/*.aar; do unzip -o -q "$aar" 'classes.jar' -d $T/test-aars/x && unzip -o -q $T/test-aars/x/classes.jar -x 'META-INF/*' -d $T/test-classes; done
    # the key of the WeChat OAuth stand-in (stubs/server) and a trust store that holds its certificate
    if [ ! -f $T/stub-trust.p12 ]; then
        keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.weixin.qq.com \
            -ext SAN=dns:api.weixin.qq.com -storetype PKCS12 -keystore $T/stub-keys.p12 -storepass changeit
        keytool -exportcert -alias stub -keystore $T/stub-keys.p12 -storepass changeit -file $T/stub.cer
        keytool -importcert -noprompt -alias stub -file $T/stub.cer -storetype PKCS12 -keystore $T/stub-trust.p12 -storepass changeit
    fi
    exit 0
fi
res=() pkgs=()
for aar in $T/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -o -q "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -o -q "$jar" -x "META-INF/*" -d $T/classes || [ $? = 11 ]; fi
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p $T/generated-sources/r
IFS=: extra="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.apk
