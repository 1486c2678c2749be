#!/usr/bin/env bash
# Makes the stub backend's TLS key and certificate, one SAN per name in stubs/hosts, into a PKCS12 file that
# is both the server's key store and the app's trust store (javax.net.ssl.trustStore in pom.xml), so the app's
# TLS clients trust the stub on this machine only. Remade only when stubs/hosts is newer.
# usage: make-cert.sh KEYTOOL HOSTS OUT
set -euo pipefail
KEYTOOL=$1 HOSTS=$2 OUT=$3
[ "$OUT" -nt "$HOSTS" ] && exit 0
SAN=$(sed 's/#.*//' "$HOSTS" | awk '{ for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }')
mkdir -p "$(dirname "$OUT")"
rm -f "$OUT"
"$KEYTOOL" -genkeypair -noprompt -keystore "$OUT" -storetype PKCS12 -storepass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$SAN,ip:127.0.0.1"
