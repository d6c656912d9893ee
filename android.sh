#!/bin/bash
# Fetches the Android libraries (AARs, flat, no transitives), puts their classes in target/classes
# and makes R for the app and every library with Debian's aapt. Run by the pom at initialize.
# $1: mvn, $2: the local Maven repository.
set -e
t=target/aar fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t target/gen; mkdir -p $t/lib $t/lstar/res/values target/classes target/gen
deps=""
for d in androidx.activity:activity:1.10.1 androidx.fragment:fragment:1.8.9 androidx.core:core:1.16.0 \
  androidx.core:core-ktx:1.16.0 androidx.core:core-viewtree:1.0.0 androidx.lifecycle:lifecycle-common-jvm:2.9.4:jar \
  androidx.lifecycle:lifecycle-runtime-android:2.9.4 androidx.lifecycle:lifecycle-viewmodel-android:2.9.4 \
  androidx.lifecycle:lifecycle-viewmodel-savedstate-android:2.9.4 androidx.lifecycle:lifecycle-livedata-core:2.9.4 \
  androidx.savedstate:savedstate-android:1.3.1 androidx.arch.core:core-common:2.2.0:jar androidx.arch.core:core-runtime:2.2.0 \
  androidx.collection:collection-jvm:1.4.2:jar androidx.localbroadcastmanager:localbroadcastmanager:1.0.0 \
  com.google.android.gms:play-services-auth:21.4.0 com.google.android.gms:play-services-auth-base:18.0.10 \
  com.google.android.gms:play-services-base:18.5.0 com.google.android.gms:play-services-basement:18.5.0 \
  com.google.android.gms:play-services-tasks:18.2.0 com.facebook.android:facebook-login:17.0.0 \
  com.facebook.android:facebook-common:17.0.0 com.facebook.android:facebook-core:17.0.0 androidx.test:monitor:1.8.0 androidx.annotation:annotation-jvm:1.9.1:jar; do
  IFS=: read g a v p <<<"$d"
  deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${p:-aar}</type>"
  deps+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done
echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>$deps</dependencies></project>" >$t/pom.xml
"$1" -q -B -f $t/pom.xml -Dmaven.repo.local="$2" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=lib
S="-S src/main/res" pk=""
for f in $t/lib/*; do
  case $f in *.jar) unzip -qo $f -d target/classes; continue;; esac
  d=$t/${f##*/}; unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d target/classes
  pk+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ -d $d/res ] || continue
  find $d/res -name "*.xml" -exec sed -i -E "s/<id name=/<item type=\"id\" name=/; s/ parent=\"@style.Theme.AppCompat[^\"]*\"//; s/ *app:[a-zA-Z]+=\"[^\"]*\"//g" {} +
  S+=" -S $d/res"
done
# framework-res.apk predates android:lStar; a one-attribute package gives it.
echo '<manifest package="android"/>' >$t/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' >$t/lstar/res/values/public.xml
aapt p -f -x -M $t/lstar/AndroidManifest.xml -I $fw -S $t/lstar/res -F $t/lstar.apk
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -I $t/lstar.apk -J target/gen -F target/resources.apk $S --extra-packages ${pk#:} 2>&1 | grep -v -e ResourceType -e "overlay file" || true
javac -nowarn -d target/classes $(find target/gen -name R.java)
