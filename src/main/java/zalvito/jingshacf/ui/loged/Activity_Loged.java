package zalvito.jingshacf.ui.loged;

import android.support.v7.app.AppCompatActivity;

//登录后的界面
public class Activity_Loged extends AppCompatActivity {
}
