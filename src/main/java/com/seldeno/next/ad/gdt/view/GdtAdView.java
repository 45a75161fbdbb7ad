/*
 * Empty implementation of the view role, with no members.
 */
package com.seldeno.next.ad.gdt.view;

import com.seldeno.next.ad.gdt.contract.GdtAdContract;

public class GdtAdView implements GdtAdContract.View {

}
