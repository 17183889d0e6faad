#!/usr/bin/env bash
# Signs an XML file with XMLDSig through XMLComponent and verifies it (example.XMLDSigExample):
#   005_xmlcomponent/example.sh <input.xml> <signed.xml>
# Makes once in ./work/xml a PKCS#12 (CA "ca" and "signer" issued by it) and the property file that selects
# the stand-in engines of stubs.commoncomponent over it; the property file is read from the class path.
set -euo pipefail
[ $# -eq 2 ] || { echo "usage: $0 <input.xml> <signed.xml>" >&2; exit 2; }
in=$(realpath "$1"); out=$(realpath -m "$2")
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -B -q compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt
d=work/xml
mkdir -p $d
if [ ! -f $d/stubs.p12 ]; then
  k() { keytool "$@" -keystore $d/stubs.p12 -storepass changeit -storetype PKCS12 -validity 3650; }
  k -genkeypair -alias ca -dname "CN=Ejemplo CA" -ext bc:c -keyalg RSA -keysize 2048
  k -genkeypair -alias signer -dname "CN=Firmante Ejemplo" -keyalg RSA -keysize 2048
  k -certreq -alias signer -file $d/signer.csr
  k -gencert -alias ca -infile $d/signer.csr -outfile $d/signer.cer -ext KeyUsage=digitalSignature,nonRepudiation
  k -importcert -noprompt -alias signer -file $d/signer.cer
fi
cat > $d/example.properties <<EOF
rallelio.libs.com.quarenia.commoncomponent.CertSearchEngineDAO.class=stubs.commoncomponent.P12CertSearchEngineDAO
rallelio.libs.com.quarenia.commoncomponent.CertInfoEngine.class=stubs.commoncomponent.P12CertInfoEngine
stubs.keystore.file=$root/$d/stubs.p12
stubs.keystore.password=changeit
EOF
exec java -cp "$d:target/classes:$(cat target/classpath.txt)" \
  rallelio.libs.com.quarenia.xmlcomponent.example.XMLDSigExample /example.properties signer "$in" "$out"
