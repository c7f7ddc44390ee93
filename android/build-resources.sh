# Unpacks every AAR that Maven copied to target/aar (classes into target/classes, where javac and
# the tests find them) and makes R for the app's packages and each library's package with aapt.
cd "$(dirname "$0")/.."
out=target
rm -rf $out/aar-x $out/aapt
mkdir -p $out/aar-x $out/aapt/r $out/classes
res="-S src/main/res"
pkgs="com.fenberel.examine"
for aar in $out/aar/*.aar; do
    dir=$out/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd $out/classes && jar xf "$OLDPWD/$j")
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res \
    -J $out/aapt/r -F $out/aapt/resources.ap_ --extra-packages "$pkgs"
