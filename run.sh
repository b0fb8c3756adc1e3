#!/bin/bash
# Starts the Eclipse workbench with the plug-in: ./run.sh [workspace folder]
set -euo pipefail
ws=$(realpath -m "${1:-$(dirname "$0")/workspace}")
cd "$(dirname "$0")"
rt=$PWD/target/runtime
if ! ls com.e1c.langtool.history.ui/target/*.jar "$rt" >/dev/null 2>&1; then
  mvn -B -q install -DskipTests
  mvn -B -q -N dependency:copy-dependencies -DoutputDirectory="$rt"
fi
list=
for j in "$rt"/*.jar stubs/target/*.jar com.e1c.langtool.history.ui/target/*.jar; do
  [ -f "$j" ] || continue
  n=$(basename "$j")
  case $n in org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue;; esac
  unzip -p "$j" META-INF/MANIFEST.MF | grep -c '^Bundle-SymbolicName' >/dev/null || continue
  case $n in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s=@2:start;;
    org.eclipse.core.runtime-*) s=@4:start;;
    *) s=;;
  esac
  list+="${list:+,}reference:file:$(realpath "$j")$s"
done
mkdir -p target/configuration
cat > target/configuration/config.ini <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.configuration.cascaded=false
osgi.framework=file:$(ls "$rt"/org.eclipse.osgi-[0-9]*.jar)
INI
x=; [ -n "${DISPLAY:-}" ] || x="xvfb-run -a"
exec $x java -jar "$rt"/org.eclipse.equinox.launcher-*.jar -configuration "$PWD"/target/configuration -data "$ws" -consoleLog -clean
