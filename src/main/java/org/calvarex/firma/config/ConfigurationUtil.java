/*
 * Holds the validation settings. Defaults are read once, when the class loads, from the classpath
 * resource configuracion.properties. Each instance lays its own option map over them. If the
 * resource is missing or cannot be read, the defaults are simply left empty.
 */
package org.calvarex.firma.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configuracion de la validacion: los valores por defecto de configuracion.properties,
 * que las opciones de cada llamada reemplazan clave a clave
 *
 */
public class ConfigurationUtil {

    private static final String ARCHIVO_CONFIGURACION = "/configuracion.properties";

    private static final Properties VALORES_POR_DEFECTO = cargarValoresPorDefecto();

    /**
     * The defaults are the fallback table and are not copied in, so putAll only shadows the keys
     * it sets. getProperty falls through to VALORES_POR_DEFECTO for the rest.
     */
    private final Properties propiedades = new Properties(VALORES_POR_DEFECTO);

    public ConfigurationUtil(Map<String, String> opciones) {
        if (opciones != null) {
            propiedades.putAll(opciones);
        }
    }

    private static Properties cargarValoresPorDefecto() {
        Properties valores = new Properties();
        try (InputStream is = ConfigurationUtil.class.getResourceAsStream(ARCHIVO_CONFIGURACION)) {
            if (is != null) {
                valores.load(is);
            }
        } catch (IOException ex) {
            Logger.getLogger(ConfigurationUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return valores;
    }

    public String getValue(String clave) {
        return propiedades.getProperty(clave);
    }

    public boolean getBooleanValue(String clave) {
        // A key absent from both layers gives null, which parseBoolean turns into false.
        return Boolean.parseBoolean(getValue(clave));
    }

    public boolean contains(String clave) {
        String valor = getValue(clave);
        // An option set to the empty string counts as absent, even when a default exists, because
        // it shadows that default.
        return valor != null && !valor.isEmpty();
    }

}
