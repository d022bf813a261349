package com.syreno.nextinit.legal;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syreno.nextinit.NextinitEventBusBaseClass;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;

/**
 *
 * Clase encargada de mostrar por pantalla el aviso legal
 *
 */
public class LegalActivity extends NextinitEventBusBaseClass {

    // Controlador donde se tramita todo lo lgado al aviso legal
    private LegalController legalController;


    // Contenedores del contenido y del indicador de carga
    private RelativeLayout rlContent;
    private RelativeLayout rlLoading;

    // Para mostrar el HTML del aviso legal se usa un webview
    private WebView wvBody;
    
    private Button btAccept;
    private Button btCancel;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // permitAll lifts the StrictMode thread checks for this thread. It must run before any
        // network work started from this activity.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Controlador de la ventana del aviso legal
        legalController = new LegalController();

        // The controller is created before super.onCreate, so it already exists if the base class
        // triggers any callback during creation.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_legal);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(R.string.app_name);
        }

        rlLoading = (RelativeLayout) findViewById(R.id.container_loader);
        // The loader is visible from the start and is hidden only when the legal text is shown.
        rlLoading.setVisibility(View.VISIBLE);
        rlContent = (RelativeLayout) findViewById(R.id.activity_legal_content_relativelayout);
        btAccept = (Button) findViewById(R.id.activity_legal_acceptance_accept);
        btCancel = (Button) findViewById(R.id.activity_legal_acceptance_cancel);
        tvTitle = (TextView) findViewById(R.id.activity_legal_acceptance_title);
        wvBody = (WebView) findViewById(R.id.activity_legal_acceptance_body);

        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The download starts 500 ms after onStart, and it runs again on every onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                legalController.downloadInfo(LegalActivity.this, new LegalController.LegalControllerListener() {
                    @Override
                    public void onCompleted() {
                        onDomainCompleted();
                    }

                    @Override
                    public void onError() {
                        onDomainError();
                    }
                });
            }
        }, 500);
    }

    /**
     * Funcion que inicializa los listener del popup
     */
    private void setListeners() {
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptLegal();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the screen without recording acceptance, so the legal text is
                // asked for again next time.
                finish();
            }
        });
    }

    /**
     * Funcion encargada de realizar la conexion para aceptar el aviso legal
     * y en caso de aceptar el aviso legal lanzara la pantalla principal de la aplicacion
     */
    private void acceptLegal() {
        legalController.updateShowLegal(this, new LegalController.LegalControllerListener() {

            /**
             * Al completarse la aceptacion se lanza la pantalla principal de la aplicacion
             */
            @Override
            public void onCompleted() {
                // The legal controller also reports a network error as onCompleted, so the main
                // screen opens even when the acceptance request fails.
                IntentHelper.launchMainActivity(LegalActivity.this, true);
            }

            /**
             * En caso de error solo se finaliza esta activity
             */
            @Override
            public void onError() {
                // The legal controller never calls onError for the accept request, so this branch
                // is not reached from updateShowLegal.
                finish();
            }
        });
    }


    /**
     * Funcion que se queda al escuchar cuando la
     * descarga de datos ha sido correcta
     */
    private void onDomainCompleted() {
        // The decision comes from the stored flag, which is written only after a successful accept
        // request.
        if(legalController.shouldShowLegal()){
            // Si tenemos que mostrar el aviso legal mostramos el popup
            Log.e("DomainCompleted", "Hay que mostrar el legal");
            tvTitle.setText(legalController.getLegalTitle());
            // Title and body come from preferences that are read after the domain download
            // completes.
            wvBody.loadDataWithBaseURL(null, legalController.getLegalBody(), "text/html", "UTF-8", null);
            rlContent.setVisibility(View.VISIBLE);
            rlLoading.setVisibility(View.GONE);
        }else{
            // En caso de que no mostramos la ventana principal
            Log.e("DomainCompleted", "Lanzamos mainActivity");
            IntentHelper.launchMainActivity(this, true);
        }
    }

    // Funcion llamada cuando la descarga ha sido incorrecta
    private void onDomainError() {
        // A failed download closes the screen and the main screen is not opened.
        finish();
    }
}
