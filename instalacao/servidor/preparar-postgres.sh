#!/usr/bin/env bash
# Parte do DBA no modo servidor (configDB.dat da opção "Sql Server" do GeradorDados, que gera
# configurações PostgreSQL): inicia o PostgreSQL desta máquina (só localhost) e prepara o papel
# usr_tce_sagres, a base principal Sagres2010Desktop e uma base por Unidade Gestora, cada uma com o schema TCE.
# Uso (como root): bash instalacao/servidor/preparar-postgres.sh [codigoUG ...]   (padrão: 201001 201002)
set -euo pipefail
versao=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$versao *main" || pg_createcluster "$versao" main >/dev/null
pg_ctlcluster "$versao" main start 2>/dev/null || true

sql() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }

# senhas iguais às que o GeradorDados grava no configDB.dat
sql -c "ALTER USER postgres PASSWORD '<postgres-password>'"
sql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'usr_tce_sagres'" | grep -q 1 \
    || sql -c "CREATE ROLE usr_tce_sagres LOGIN PASSWORD '<db-password>'"

for base in Sagres2010Desktop "${@:-201001 201002}"; do
    for b in $base; do
        sql -tAc "SELECT 1 FROM pg_database WHERE datname = '$b'" | grep -q 1 \
            || sql -c "CREATE DATABASE \"$b\" OWNER usr_tce_sagres"
        sql -d "$b" -c "CREATE SCHEMA IF NOT EXISTS TCE AUTHORIZATION usr_tce_sagres"
    done
done
