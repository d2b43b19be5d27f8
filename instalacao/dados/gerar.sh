#!/usr/bin/env bash
# Gera configDB.dat, UG.zip e baseInicial.zip da pasta de execução (instalacao/) a partir de seed.sql.
# Uso: bash instalacao/dados/gerar.sh      (precisa de Maven e JDK 17; sem tela, usa xvfb-run)
set -euo pipefail
dados=$(cd "$(dirname "$0")" && pwd)
pasta=$(dirname "$dados")
raiz=$(dirname "$pasta")
temporaria=$(mktemp -d)
trap 'rm -rf "$temporaria"' EXIT

mvn -q -f "$raiz/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$temporaria/cp.txt"
tela=""
if [ -z "${DISPLAY:-}" ]; then tela="xvfb-run -a"; fi
cd "$temporaria"
$tela java -cp "$raiz/target/classes:$(cat "$temporaria/cp.txt")" "$dados/GerarArquivos.java" "$pasta" "$temporaria"
ls -l "$pasta/servidor/configDB.dat" "$pasta/configDB.dat" "$pasta/UG.zip" "$pasta/baseInicial.zip"
