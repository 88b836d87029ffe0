#!/bin/sh
# Packs src/main/res (+ the AARs' res) with the ids of the committed R.java (two aapt passes, see README).
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aarx $T/pass1 $T/publicres $T/generated-sources/r
mkdir -p $T/aarx $T/pass1 $T/publicres/values $T/generated-sources/r $T/classes
RES="-S src/main/res"
PKGS=""
for a in $T/aar/*.aar $T/testaar/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); d=$T/aarx/$n
  mkdir -p $d; unzip -qo "$a" -d $d
  case "$a" in
    $T/testaar/*) [ -f $d/classes.jar ] && cp $d/classes.jar $T/testaar/$n-classes.jar ; continue ;;
  esac
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aarx/$n/classes.jar -x 'META-INF/*')
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
PKGS=${PKGS#:}
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m -M src/main/AndroidManifest.xml $RES --auto-add-overlay -I $FW -J $T/pass1
# public.xml: every defined name (styleable aside) gets the committed id; styles keep their dotted names
for d in $(echo "$RES" | sed 's/-S //g'); do cat $d/values*/*.xml 2>/dev/null; done \
  | grep -o '<style name="[^"]*"' | sed 's/<style name="//; s/"$//' | sort -u \
  | awk '{ u=$0; gsub(/\./,"_",u); print u, $0 }' > $T/pass1/stylenames
awk '
  FILENAME ~ /stylenames$/ { sn[$1]=$2; next }
  FILENAME == ARGV[2] { if ($0 ~ /class [a-z]+ *\{/) { t=$0; sub(/.*class /,"",t); sub(/ .*/,"",t) }
            else if ($0 ~ /int [A-Za-z0-9_]+ *= *0x/) { n=$0; sub(/.*int /,"",n); v=n; sub(/ *=.*/,"",n); sub(/.*= */,"",v); sub(/;.*/,"",v); id[t "/" n]=v }
            next }
  { if ($0 ~ /class [a-z]+ *\{/) { t=$0; sub(/.*class /,"",t); sub(/ .*/,"",t) }
    else if (t != "styleable" && $0 ~ /int [A-Za-z0-9_]+ *= *0x/) { n=$0; sub(/.*int /,"",n); sub(/ *=.*/,"",n)
      if ((t "/" n) in id) { m=n; if (t=="style" && (n in sn)) m=sn[n]
        print "  <public type=\"" t "\" name=\"" m "\" id=\"" id[t "/" n] "\"/>"; if (t=="id") ids = ids "  <item type=\"id\" name=\"" n "\"/>\n" } } }
  END { printf "%s", ids }
' $T/pass1/stylenames src/main/java/com/lannoro/pmkoo/R.java $T/pass1/com/lannoro/pmkoo/R.java > $T/publicres/body
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat $T/publicres/body; echo '</resources>'; } > $T/publicres/values/public.xml
rm $T/publicres/body
aapt package -f -m -M src/main/AndroidManifest.xml -S $T/publicres $RES --auto-add-overlay -I $FW \
  -F $T/resources.ap_ $ASSETS -J $T/generated-sources/r ${PKGS:+--extra-packages $PKGS}
rm -f $T/generated-sources/r/com/lannoro/pmkoo/R.java
