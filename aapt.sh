#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt2 (there is no Android SDK or Gradle here):
# unpacks the aars that Maven copied to target/aars, puts their classes on the class path,
# links all resources into target/resources.ap_ with the ids of the checked-in R classes,
# and writes the R classes of the libraries to target/generated-sources/r.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/classes $T/test-classes $T/generated-sources/r

unpack() { # aar, classes folder
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

links=() packages=()
for a in $T/aars/*.aar; do
    unpack "$a" $T/classes
    n=$(basename "$a" .aar) d=$T/aar/$(basename "$a" .aar)
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    if [ -d "$d/res" ]; then
        rm -rf "$d"/res/*-v3?   # attributes newer than the framework aapt2 links against
        aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
        links+=(-R $T/flat/$n.zip)
    fi
done
for a in $T/test-aars/*.aar; do
    [ -f $T/aars/$(basename "$a") ] || unpack "$a" $T/test-classes
done

# The checked-in R classes fix the ids: pin them (styleables aside) for aapt2.
awk '/static final class/{type=$5} type!="styleable" && /static final int [A-Za-z_0-9]+ = (0x)?[0-9a-f]+;/{
        name=$5; id=$7; sub(";", "", id); if (type=="style") gsub("_", ".", name)
        if (id !~ /^0x/) id=sprintf("0x%08x", id)
        print "com.dalsatra.animeaichat:" type "/" name " = " id}' \
    src/main/java/com/dalsatra/animeaichat/R.java src/main/java/androidx/cardview/R.java \
    src/main/java/com/google/android/play/corecommon/R.java > $T/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(printf '%s\n' "${packages[@]}" | grep -vx -e androidx.cardview -e com.google.android.play.corecommon | sort -u | paste -sd:)
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${links[@]}" -R $T/flat/app.zip --stable-ids $T/stable-ids.txt \
    --extra-packages "$extra" --java $T/generated-sources/r -o $T/resources.ap_
# the checked-in R classes stand for these packages
rm -f $T/generated-sources/r/com/dalsatra/animeaichat/R.java
