package com.lz.localgamewywlx.fragment;

/**
 * Base of the topics tab's two pages. They load as IndexActivity's tabs do: onPageVisible runs
 * each time the page is shown or comes back, once the host activity has been created.
 */
public abstract class BaseFragmentZhuanTiInner extends BaseLazyFragment {
}
