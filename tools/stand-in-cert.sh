#!/usr/bin/env bash
# Makes the certificate of the API server stand-in's https side (WeChat's OAuth host), and a trust
# store holding it that the test JVM uses, so that the app's https calls reach the stand-in.
# Usage: tools/stand-in-cert.sh <build directory>   (Maven's generate-test-resources phase calls it)
set -euo pipefail
dir=$1/stand-in
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass changeit -keypass changeit \
  -dname "CN=api.weixin.qq.com" -ext "SAN=dns:api.weixin.qq.com" >/dev/null 2>&1
keytool -exportcert -alias stand-in -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stand-in -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit >/dev/null 2>&1
