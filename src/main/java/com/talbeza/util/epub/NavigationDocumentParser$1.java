/*
 * Empty class in this package that declares no members.
 */
package com.talbeza.util.epub;

class NavigationDocumentParser$1 {}
