#!/usr/bin/env bash
# Makes target/kotlin-plugins/android-extensions.jar: the kotlin-android-extensions 1.9 compiler plugin (copied there by
# Maven with the compiler it runs in) with SyntheticViewsRegistrar as its registrar instead of the plugin's own.
set -euo pipefail
cd "$(dirname "$0")/.."
P=target/kotlin-plugins
out=$P/android-extensions.jar
[ -f $out ] && [ $out -nt build/synthetic/SyntheticViewsRegistrar.java ] && exit 0
rm -rf $P/work; mkdir -p $P/work
(cd $P/work && unzip -qo ../kotlin-android-extensions-*.jar)
javac -nowarn -d $P/work -cp "$P/work:$(ls $P/kotlin-compiler-embeddable-*.jar):$(ls $P/kotlin-stdlib-*.jar | tr '\n' ':')" \
  build/synthetic/SyntheticViewsRegistrar.java
echo build.synthetic.SyntheticViewsRegistrar > $P/work/META-INF/services/org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar
(cd $P/work && jar cf ../android-extensions.jar .)
