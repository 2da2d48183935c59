#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path (target/classes, test-only ones in
# target/test-classes), makes their res/ readable for Debian's aapt, links them with src/main/res
# into R.java (app and every library package) and the resource APK, and writes the config through
# which Robolectric loads that APK.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/robolectric/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    case $name in
        monitor-*|espresso-*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    # The refresh layout's classes name the old support library: point them at AndroidX.
    case $name in
        refresh-*) unzip -Z1 "$dir/classes.jar" '*.class' | sed "s|^|$out/|" | xargs perl "$ROOT/build/jetify.pl" ;;
    esac
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    [ -d "$dir/res" ] || continue
    # Qualifiers from -v30 up are newer than the API 29 framework that aapt links against.
    find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    [ -n "$(find "$dir/res" -type f | head -1)" ] || continue
    # Debian's aapt rejects some newer forms: rewrite them (macros inlined, ids declared with
    # <item>, no format on android: attrs, no android:lStar, percentage dimens as fractions,
    # forward @id references in layouts).
    perl -MFile::Find -e '
        my (@files, %macro);
        find(sub { push @files, $File::Find::name if /\.xml$/ }, $ARGV[0]);
        for my $f (@files) {
            open my $in, "<", $f or die; local $/; my $c = <$in>;
            $macro{$1} = $2 while $c =~ m{<macro name="([^"]+)">([^<]*)</macro>}g;
        }
        for my $f (@files) {
            open my $in, "<", $f or die; local $/; my $c = <$in>; close $in;
            my $o = $c;
            if (%macro) {
                $c =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
                for (1 .. 3) { $c =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge; }
            }
            if ($f =~ m{/values[^/]*/}) {
                $c =~ s{<id name=}{<item type="id" name=}g;
                $c =~ s{(<attr\b[^>]*>)}{my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge;
                $c =~ s{\s*<attr name="android:lStar"\s*/>}{}g;
                $c =~ s{<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>}{<item format="fraction" type="dimen" name="$1">$2</item>}g;
            }
            $c =~ s{"\@id/}{"\@+id/}g if $f =~ m{/layout[^/]*/};
            next if $c eq $o;
            open my $out, ">", $f or die; print $out $c; close $out;
        }' "$dir/res"
    res_args+=(-S "$dir/res")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

# The app's R keeps every id. Each library package gets a thin R whose nested classes extend the
# app's (static fields resolve through superclasses), instead of a full copy of it.
APP_R=$T/generated-sources/r/com/beltetec/cloud/R.java
perl -0pi -e 's{/\*.*?\*/\s*}{}gs; s{public static final class (\w+)}{public static class $1}g' "$APP_R"
# androidx.core reads styleable.ColorStateListItem_android_lStar, an attribute the API 29
# framework lacks: give it the index of the library's own lStar.
perl -0pi -e 's{(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)}{$1\n        public static final int ColorStateListItem_android_lStar=$2;}' "$APP_R"
classes=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$APP_R")
for pkg in "${packages[@]}"; do
    [ "$pkg" = com.beltetec.cloud ] && continue
    r=$T/generated-sources/r/${pkg//.//}/R.java
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $classes; do echo "    public static final class $c extends com.beltetec.cloud.R.$c {}"; done
        echo "}"
    } > "$r"
done

cat > "$T/robolectric/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.beltetec.cloud
EOF
