#!/usr/bin/env bash
# Runs one command-line program of 004_tbscrypto:  004_tbscrypto/run.sh <ProgramName> [args...]
# Builds the project (incremental), makes the input files once in ./work/ under the literal
# (Windows-style) names the programs use, deletes the program's output file and runs it in ./work/.
# The base material (CA, user, CRL, OCSP...) is kept in ./work/base/; delete it to make it again.
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 <ProgramName> [args...]" >&2; exit 2; }
prog=$1; shift
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -B -q compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt
mkdir -p work && cd work

if [ ! -f base/done ]; then
  rm -rf base && mkdir base && cd base
  cat > ca.cnf <<'EOF'
[req]
distinguished_name = dn
x509_extensions = cax
[dn]
[ca]
default_ca = ejemplo
[ejemplo]
database = index.txt
new_certs_dir = .
serial = serial
crlnumber = crlnumber
certificate = ca.pem
private_key = ca.key
default_md = sha256
default_days = 3650
default_crl_days = 3650
policy = pol
[pol]
countryName = optional
organizationName = optional
commonName = supplied
[cax]
basicConstraints = critical, CA:true
keyUsage = critical, keyCertSign, cRLSign
subjectKeyIdentifier = hash
[usr]
basicConstraints = CA:false
keyUsage = digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always, issuer:always
authorityInfoAccess = OCSP;URI:http://localhost/ocsp
crlDistributionPoints = URI:http://localhost/ejemplo.crl
subjectAltName = email:usuario@ejemplo.es
EOF
  touch index.txt; echo 1000 > serial; echo 01 > crlnumber
  for k in ca user; do openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out $k.key; done
  o="openssl req -config ca.cnf"
  $o -x509 -key ca.key -subj "/C=ES/O=Ejemplo/CN=Ejemplo Test CA" -days 3650 -out ca.pem
  $o -new -key user.key -subj "/C=ES/O=Ejemplo/CN=Usuario Ejemplo" -out user.csr
  openssl ca -batch -config ca.cnf -extensions usr -notext -in user.csr -out user.pem 2>/dev/null
  openssl x509 -in user.pem -outform DER -out user.cer
  $o -new -key user.key -subj "/C=ES/O=Ejemplo/CN=Usuario Revocado" -out rev.csr
  openssl ca -batch -config ca.cnf -extensions usr -notext -in rev.csr -out rev.pem 2>/dev/null
  openssl ca -config ca.cnf -revoke rev.pem -crl_reason keyCompromise 2>/dev/null
  openssl dsaparam -genkey -out dsa.key 2048 2>/dev/null
  $o -x509 -sha1 -key dsa.key -subj "/C=ES/O=Ejemplo/CN=Certificado DSA" -days 3650 -outform DER -out dsa.cer
  openssl ca -batch -config ca.cnf -gencrl -out crl.pem 2>/dev/null
  openssl crl -in crl.pem -outform DER -out crl.der
  openssl ocsp -issuer ca.pem -cert user.pem -reqout ocspreq.der
  openssl ocsp -index index.txt -CA ca.pem -rsigner ca.pem -rkey ca.key -ndays 3650 \
    -reqin ocspreq.der -respout ocsp.der
  for p in KEYSTORE_PASSWORD '<keystore-password>' CHANGE_ME; do
    openssl pkcs12 -export -in user.pem -inkey user.key -certfile ca.pem -name usuario \
      -passout "pass:$p" -out "pfx-$p"
  done
  printf 'Texto firmado para PKCS7DataExtractor\n' > texto.txt
  openssl cms -sign -nodetach -binary -outform DER -in texto.txt -signer user.pem -inkey user.key -out attached.p7
  cd ..
  E='C:\Documents and Settings\usuario.EJEMPLO\Escritorio\Certificados\EasyCert\'
  cp base/pfx-KEYSTORE_PASSWORD "${E}valido.pfx"
  cp base/crl.der "${E}Ejemplo Test CA.crl"
  cp base/ocsp.der "${E}ocspresponder.der"
  cp base/crl.pem 'C:\TRABAJO\proyecto\openssl-0.9.7-beta2\out\CRLUsuario1.pem'
  cp base/user.pem 'P:\Productos\ASF\Software\openssl-0.9.7-beta2\out\tbscer.pem'
  cp base/dsa.cer 'P:\Productos\ASF\Software\openssl-0.9.7-beta2\out\certificado1.cer'
  cp base/pfx-'<keystore-password>' 'C:\usuario.pfx'
  for f in 'C:\Unidad S\openssl\out\valido.cer' 'P:\Productos\ASF\Software\openssl-0.9.7-beta2\out\certificado0.cer' \
      'T:\CAs\FNMT\cert\pub\usuario2_bin.cer' 'C:\usuario.cer' 'T:\CAs\FNMT\cert\pub\usuario_bin.cer' \
      'T:\test\CAs\FNMT\cert\pub\firmante.cer' 'S:\openssl\out\firmante_bin.cer' 'S:\openssl\out\tester_bin.cer'; do
    cp base/user.cer "$f"
  done
  for f in 'T:\CAs\FNMT\cert\priv\usuario.pfx' 'T:\test\CAs\FNMT\cert\priv\fnmt_pf.pfx' \
      'C:\Documents and Settings\usuario\Escritorio\Certificados\privados\EasyCert\Caducados\Firmante Ejemplo.pfx' \
      'C:\Documents and Settings\tester\Escritorio\Certificados\privados\TesterCER.pfx'; do
    cp base/pfx-CHANGE_ME "$f"
  done
  touch base/done
fi
# the CA certificate PruebaCRL checks the CRL with, outside the once-made block so that an older ./work/ gets it too
[ -f 'C:\TRABAJO\proyecto\openssl-0.9.7-beta2\out\ZAZ-USUARIO1_EasyCert CA(7).crt' ] ||
  cp base/ca.pem 'C:\TRABAJO\proyecto\openssl-0.9.7-beta2\out\ZAZ-USUARIO1_EasyCert CA(7).crt'

out=()
case $prog in
  PruebaCRL) out=('N:\TRABAJO\ASN1\fuentes\jfactory\crypto\asn1\pkcs7\cert2.crt') ;;
  PruebaCAdES) out=('C:\Unidad S\openssl\out\pruebaCAdES.der') ;;
  PruebaContentHints) out=('C:\Unidad S\pruebaCAdES' 'C:\Unidad S\pruebaCAdES2') ;;
  PruebaP7SigDataEfactura) out=('C:\D\temp\pruebaEfactura.crt') ;;
  PruebaPKCS7SD) out=('C:\PruebaHash.pem') ;;
  PruebaPKCS7TSA) out=('C:\D\Proyectos\ASN1\fuentes\jfactory\crypto\asn1\pkcs7\PruebaTSAResp.p7') ;;
  PruebaEnvDataSBOX) out=('C:\D\temp\p7EnvData.der') ;;
  PruebaPKCS7ED) out=('C:\D\proyectos\ASN1\fuentes\jfactory\crypto\asn1\pkcs7\pruebaKEKRecipientInfo.der') ;;
esac
rm -f -- "${out[@]}"
exec java -Djava.security.properties="$root/004_tbscrypto/standin.security" \
  -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" \
  rallelio.libs.com.quarenia.tbscrypto.crypto.asn1.util."$prog" "$@"
