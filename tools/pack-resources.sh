#!/bin/sh
# Build step (generate-resources): unpacks the AARs' classes onto the class path and packs
# src/main/res with aapt into target/resources.ap_, each resource at the number R.java gives it.
set -e
cd "$(dirname "$0")/.."
T=${T:-target}
mkdir -p $T/classes
for aar in $T/aar/*.aar; do
    [ -f "$aar" ] || continue
    unzip -o -q "$aar" classes.jar -d $T/aar/tmp && unzip -o -q $T/aar/tmp/classes.jar -d $T/classes -x 'META-INF/*'
    rm -rf $T/aar/tmp
done
FW=/usr/share/android-framework-res/framework-res.apk
R=src/main/java/com/valmelor/qa/R.java
rm -rf $T/res && cp -r src/main/res $T/res
aapt package -f -M src/main/AndroidManifest.xml -S $T/res -I $FW -F $T/first.ap_
aapt dump resources $T/first.ap_ | awk '/spec resource/ { sub(/^[^:]*:/, "", $4); sub(/:$/, "", $4); print $4 }' > $T/held.txt
awk -v held=$T/held.txt '
    BEGIN { while ((getline l < held) > 0) have[l] = 1; print "<resources>" }
    /static final class/ { type = $5 }
    /static final int [A-Za-z_0-9]+ *=/ {
        line = $0; sub(/^.*static final int /, "", line); split(line, p, /[ =;]+/)
        if (type == "id") print "  <item type=\"id\" name=\"" p[1] "\"/>"
        if (type == "id" || (type "/" p[1]) in have)
            print "  <public type=\"" type "\" name=\"" p[1] "\" id=\"" tolower(p[2]) "\"/>"
    }
    END { print "</resources>" }' $R > $T/res/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S $T/res -I $FW -F $T/resources.ap_
