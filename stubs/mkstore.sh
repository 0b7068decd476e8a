#!/bin/bash
# Makes, in the folder given, the stand-in server's TLS keystore fns.p12 (password changeit), its
# certificate fns.crt, and a client trust store trust.jks (password changeit) that trusts it.
set -e
mkdir -p "$1" && cd "$1"
# made once: a running stand-in and its clients keep matching stores across builds
[ -f fns.p12 ] && [ -f trust.jks ] && exit 0
rm -f fns.p12 fns.crt trust.jks
keytool -genkeypair -keystore fns.p12 -storepass changeit -alias fns -keyalg RSA -keysize 2048 \
	-validity 3650 -dname CN=localhost -ext SAN=ip:127.0.0.1,dns:localhost
keytool -exportcert -keystore fns.p12 -storepass changeit -alias fns -rfc -file fns.crt
keytool -importcert -noprompt -keystore trust.jks -storetype JKS -storepass changeit -alias fns -file fns.crt
