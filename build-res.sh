#!/bin/bash
# Run by Maven before compiling: opens each AAR that it copied into target/aar, puts the classes
# where javac and surefire see them, and links the app's resources with the libraries' by aapt,
# which writes R.java and the resource package that Robolectric loads.
set -e
cd target
mkdir -p classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "../${aar#aar/}")
    [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J generated-sources/r -F resources.ap_
