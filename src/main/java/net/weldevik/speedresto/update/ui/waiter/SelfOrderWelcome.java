/*
 * Welcome screen for self-order mode: it shows the restaurant name stored for the logged-in user
 * and starts WaiterActivity with self_order set to true when Start is tapped. Back asks for a
 * password and leaves only when it matches the password kept in LoginPrefs.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

/**
 * The customer's welcome screen of self-order mode: Start opens the waiter home with
 * self_order = true. Like the self-order home, it is left with Back only with the password.
 */
public class SelfOrderWelcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_order_welcome);
        TextView restoName = findViewById(R.id.tv_resto);
        String name = new SpeedRestoDbHelper(this).getUser().get("name_restaurant");
        // Shows "Self Order" when the stored name is missing or is the literal text "null".
        restoName.setText(name == null || name.equals("null") ? "Self Order" : name);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelfOrderWelcome.this, WaiterActivity.class);
                intent.putExtra("self_order", true);
                startActivity(intent);
                // Finishing keeps this screen off the back stack, so Back from the home does not
                // come back here.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so a matching password is the only way out through
        // Back.
        View view = getLayoutInflater().inflate(R.layout.ask_password, null);
        final EditText passwordInput = view.findViewById(R.id.etPassword);
        new AlertDialog.Builder(this)
                .setTitle("Enter Password To Back")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String typed = passwordInput.getText().toString();
                        // A blank entry is refused even if the stored password is blank. Otherwise
                        // the match is exact and case-sensitive, with no trimming of the typed
                        // text.
                        if (!typed.trim().isEmpty() && typed.equals(new LoginPrefs(SelfOrderWelcome.this).getPassword())) {
                            finish();
                        } else {
                            Toast.makeText(SelfOrderWelcome.this, "Incorrect password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
