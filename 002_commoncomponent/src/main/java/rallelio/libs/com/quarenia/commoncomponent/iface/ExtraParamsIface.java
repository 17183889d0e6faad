package rallelio.libs.com.quarenia.commoncomponent.iface;

/**
 * Interfaz para clases que contendrán datos adicionales, si las implementaciones lo necesitan.
 *
 */
public interface ExtraParamsIface {


}
