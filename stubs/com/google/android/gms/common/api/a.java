// Stand-in for Play services' Api (shrunk name): names an API that a client is built with.
package com.google.android.gms.common.api;

public class a {
}
