/*
 * Single-method contract for objects that supply an XML element handler.
 */
package com.belronor.android.framework.map;

import app.mapapi.XmlElementHandler;

interface HandlerFactory {
    XmlElementHandler createHandler();
}
