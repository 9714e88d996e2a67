#!/bin/sh
# Run by Maven's antrun step: puts the AARs' classes on the class path, makes R with Debian's aapt
# and compiles R and the stand-ins in stubs/.
set -e
cd target
mkdir -p classes aar gen
res="-S ../src/main/res"
pkgs=""
for aar in $(sed -n 's/^[^=]*\\:aar=//p' deps.properties); do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d classes
    if [ -d "$dir/res" ]; then
        # aapt 1 takes no <id name=.../> tag in values.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $dir/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages "${pkgs#:}"
android=$(sed -n 's/^org.robolectric\\:android-all\\:jar=//p' deps.properties)
javac -nowarn -cp "$android" -d classes $(find gen ../stubs -name '*.java')
