#!/usr/bin/perl
# Rewrites the class files named on the command line in place: every class name of the old Android
# support library (android/support/...) in the constant pool becomes its AndroidX name.
use strict;
use warnings;

my @map = (
    ['android/support/annotation/', 'androidx/annotation/'],
    ['android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'],
    ['android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'],
    ['android/support/v4/app/', 'androidx/fragment/app/'],
    ['android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'],
    ['android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'],
    ['android/support/v4/view/', 'androidx/core/view/'],
    ['android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'],
    ['android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'],
);
# Bytes after the tag of each constant-pool entry other than Utf8.
my %size = (3 => 4, 4 => 4, 5 => 8, 6 => 8, 7 => 2, 8 => 2, 9 => 4, 10 => 4, 11 => 4, 12 => 4,
    15 => 3, 16 => 2, 17 => 4, 18 => 4, 19 => 2, 20 => 2);

for my $file (@ARGV) {
    open my $in, '<:raw', $file or die "$file: $!";
    my $b = do { local $/; <$in> };
    close $in;
    next if index($b, 'android/support/') < 0;
    my $count = unpack 'n', substr($b, 8, 2);
    my ($pos, $out) = (10, substr($b, 0, 10));
    for (my $i = 1; $i < $count; $i++) {
        my $tag = ord substr($b, $pos, 1);
        if ($tag == 1) {
            my $len = unpack 'n', substr($b, $pos + 1, 2);
            my $s = substr($b, $pos + 3, $len);
            for my $m (@map) {
                $s =~ s{\Q$m->[0]\E}{$m->[1]}g;
            }
            $out .= chr(1) . pack('n', length $s) . $s;
            $pos += 3 + $len;
            next;
        }
        die "$file: constant-pool tag $tag" unless $size{$tag};
        $out .= substr($b, $pos, 1 + $size{$tag});
        $pos += 1 + $size{$tag};
        $i++ if $tag == 5 || $tag == 6;
    }
    $out .= substr($b, $pos);
    open my $o, '>:raw', $file or die "$file: $!";
    print $o $out;
    close $o;
}
