package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated;

/**
 * Marker type that selects the package-visible GrammarInfoImpl constructor.
 */
class ObjectFactory$1 {


}
