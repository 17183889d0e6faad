package rallelio.libs.com.quarenia.commoncomponent.util.extraparamshandler;

/**
 * En esta interfaz simplemente se escribe el dato específico que es necesario
 * para el contexto de ejecución, sin necesidad de redefinirse ningún método.
 *
 */
public interface ExtraParamsHandlerIface {

}
