// Stand-in for the Tencent X5 SDK's SslError (certificate error of a page load), as far as this
// app uses it: a parameter type only.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
