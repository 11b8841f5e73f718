#!/bin/sh
# Stand-in TLS material for the stand-in kiosk server (made by the build, kept under target/): a key pair whose
# certificate names the app's hosts, and a truststore holding that certificate for the test JVM. Local test keys only.
# Also seeds the JVM's hosts file (the server rewrites it with the loopback address it binds).
# Usage: make-tls.sh <out dir> <java home>
set -e
out="$1"; kt="$2/bin/keytool"; pw=stand-in
mkdir -p "$out"
[ -f "$out/hosts" ] || cp "$(dirname "$0")/hosts" "$out/hosts"
[ -f "$out/truststore.p12" ] && exit 0
rm -f "$out/server.p12" "$out/server.crt"
"$kt" -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass $pw -alias server -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=www.kiosk-server.example, O=stand-in" \
  -ext "SAN=dns:www.kiosk-server.example,dns:stats.storefront.example"
"$kt" -exportcert -keystore "$out/server.p12" -storepass $pw -alias server -file "$out/server.crt"
"$kt" -importcert -noprompt -keystore "$out/truststore.tmp" -storetype PKCS12 -storepass $pw -alias kioskstub -file "$out/server.crt"
mv "$out/truststore.tmp" "$out/truststore.p12"
