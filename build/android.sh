#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (androidx.test's on the tests' only), and
# makes R and the resources apk with Debian's aapt from the app's res and the AARs' res.
set -euo pipefail
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$t/classes; [[ $d == */monitor-* || $d == */espresso-* ]] && out=$t/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d $out
  done
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_

# The local stand-in server's certificate for the hosts that the code names; the same key store is
# the JVM's trust store (-Djavax.net.ssl.trustStore, in the pom and the README's start).
[[ -f $t/stubs.jks ]] || keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=stubs -ext SAN=dns:www.promo-api.example,dns:www.stage.promo-api.example,dns:api.twitter.com,dns:graph.facebook.com,dns:stats.example \
  -keystore $t/stubs.jks -storepass changeit -keypass changeit
