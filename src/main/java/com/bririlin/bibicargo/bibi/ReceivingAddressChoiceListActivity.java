/*
 * Shows the addresses from the UserAddressList extra through AddressAdapter and returns the one
 * chosen to the caller. A row tap and the adapter's edit callback both lead to choose, which puts
 * the address under ChoiceAddress, sets the result and closes the screen.
 */
package com.bririlin.bibicargo.bibi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bririlin.bibicargo.adapter.AddressAdapter;
import com.bririlin.bibicargo.model.Address;

import java.util.List;

/**
 * Picks one of the user's receiving addresses for the merge screen.
 */
@ContentView(R.layout.activity_bibi_choice_list)
public class ReceivingAddressChoiceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv)
    private ListView lv;

    private List<Address> userAddressList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setTopTitle("請選擇收貨地址");
        setBackButtonVISIBLE();
        // The extra must hold a serializable List of Address; getExtras is used without a null
        // check.
        userAddressList = (List<Address>) getIntent().getExtras().getSerializable("UserAddressList");
        AddressAdapter adapter = new AddressAdapter(this, userAddressList);
        // The edit area reports the address id; the app has no address editor, so it picks too.
        adapter.setOnItemEditListener(new AddressAdapter.onItemEditListener() {
            @Override
            public void onEditClick(int id) {
                // The callback gives only an id, so the list is scanned for it. Each address with
                // that id calls choose, and an unknown id does nothing.
                for (Address address : userAddressList) {
                    if (address.getId() == id) {
                        choose(address);
                    }
                }
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is used directly as an index into userAddressList.
        choose(userAddressList.get(position));
    }

    private void choose(Address address) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ChoiceAddress", address);
        intent.putExtras(bundle);
        // Result code 5 marks an address choice.
        setResult(5, intent);
        // finish hands the result code and the bundle to the caller's onActivityResult.
        finish();
    }
}
