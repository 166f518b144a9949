/*
 * Empty MvpView that AddressBookActivity uses as the view type of its MVP base class.
 */
package com.elviro.annetconsultation.activity.addressbook;

import com.elviro.annetconsultation.mvp.MvpView;

interface AddressBookView extends MvpView {

}
